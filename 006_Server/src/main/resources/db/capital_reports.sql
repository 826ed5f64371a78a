-- Capital Planning's standard reports, the data their data sources read: a report of the module
-- (ExecuteFreeFormReportRequest: FreeFormReportMethods.executeFreeFormReport creates the data
-- source of its factory, ProjectDetailsReportDatasourceFactory, ProjectEventsDatasourceFactory,
-- ProjectTasksDatasourceFactory or a ProjectList*DatasourceFactory) loads the reported projects'
-- details through ReportingMethods.getProjectReportingInfo, as the ranking panel does
-- (GetProjectReportingSetRequest): each kind its loading parameters ask for, of every project at
-- once; the reader keeps the rows of the model's project element and hands each to its project.
-- The columns are those of the project's own reads (CP_*_GET of capital_details.sql), on the
-- tables of capital.sql and capital_details.sql, the project's element and item first.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
 (0, 'CP_DOCUMENTS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, document_id, document_path, notes from cp_documents order by element_id, element_item, document_id', ''),
 (0, 'CP_IMAGES_GET_ALL', 0, 0, 0, 'N', 1, 100,
  'select element_id, element_item, seq_no, description, image from cp_images order by element_id, element_item, seq_no', ''),
 (0, 'CP_PROJECT_PRIORITIES_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, year, priority_id, value, comment from cp_project_priorities order by element_id, element_item, year, priority_id', ''),
 (0, 'CP_PROJECT_ATTRIBUTES_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from cp_project_attributes order by element_id, element_item, attribute_id', ''),
 (0, 'CP_PROJECT_EVENTS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment from cp_project_events order by element_id, element_item, seq_no', ''),
 (0, 'CP_PROJECT_TASKS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment from cp_project_tasks order by element_id, element_item, seq_no', '')
ON CONFLICT (exobj_key) DO NOTHING;
