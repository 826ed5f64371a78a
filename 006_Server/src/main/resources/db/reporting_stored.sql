-- The stored runs of reports (the Reporting module's "Scheduled Reports" dialog, StoredReportsManager):
-- the list of stored runs (GetStoredReportsListRequest: GetStoredReportsListResponder ->
-- ReportingMethodsExtract.getStoredReportList), opening runs (LoadStoredReportsRequest and
-- DistributeStoredReportsRequest: ReportingMethodsExtract.getStoredReports -> ReportExtract.getStoredReport)
-- and deleting them (DeleteStoredReportsRequest: ReportingMethodsExtract.deleteStoredReports), and the
-- stored runs of a report deleted in full (DeleteReportRequest: ReportingMethodsDesigner.deleteReport).
-- A run is found by the four columns of report_sched's key (extract type, report, target user, run
-- date), given in that order; report_sched is reporting_extract.sql's table, used as it is, and its
-- columns are read by position in the order REPORT_SCHED_INSERT writes them. The definition, security
-- and existence of the report opened are read with reporting.sql's and reporting_extract.sql's
-- statements.
INSERT INTO system_executable_objects VALUES
-- getStoredReportList reads fields 0-3 (type, report, user, run date); getStoredReport reads fields
-- 4-7 (version, year, physical column number, the serialized ReportData) of the one run.
 (0, 'REPORT_SCHED_GETALL', 0, 0, 0, 'N', 1, 0,
  'select extract_type, report_id, user_name, run_date from report_sched order by report_id, user_name, run_date desc, extract_type', ''),
 (0, 'REPORT_SCHED_GET', 0, 0, 4, 'N', 1, 0,
  'select extract_type, report_id, user_name, run_date, version_id, year, col_no, report_data from report_sched where extract_type = ? and report_id = ? and user_name = ? and run_date = ?', ''),
 (0, 'REPORT_SCHED_DELETE', 0, 1, 4, 'N', 0, 0,
  'delete from report_sched where extract_type = ? and report_id = ? and user_name = ? and run_date = ?', ''),
 (0, 'REPORT_SCHED_DELETE_BY_REPORT', 0, 1, 1, 'N', 0, 0,
  'delete from report_sched where report_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;
