-- Plan Requests' Administration saves, its request copy and delete, and its reports' reads.
-- The administrator's save (UpdateModelRequest of the client's update set:
-- PlanRequestDatasourceComponents.AdministrationMethods.updateModelDataSet) writes each changed
-- part of the module's settings by deleting all its rows and inserting them again in list order:
-- the mapping (updateMapping: the row, the category ranges, the request versions), the users
-- (updateUsers: each changed user deleted and inserted), the description templates
-- (updateDescriptionTemplates: a deleted or changed template loses its columns, rows and cells; a
-- changed one is inserted again), the priorities, the attribute groups and attributes with their
-- users and locked columns (updateAttributes), the chart (updateChart), the request details
-- report parameters (updateRequestDetailsReportParams) and the rollover (updateRollover). The
-- next module load (LoadModelRequest: getModelDataSet) reads them back through requests.sql's
-- and model_admin.sql's RQ_*_GET statements. The tables are theirs; each insert gives the values
-- in the order the code adds them, into the columns the readers take by position. A request
-- removed from the requests table is deleted by the same save (updateRequests, RQ_REQUEST_DELETE,
-- before its element item); a request replicated into another (DuplicatePlanRequestRequest:
-- duplicateRequest; also run by the rename of RenumberRequest, which then deletes the source)
-- runs RQ_REQUEST_COPY before the server moves the cell data itself. The module's reports
-- (GetRequestReportingSetRequest and the report data sources: ReportingMethods.getRequestReportingInfo)
-- read every request's details with the RQ_*_GET_ALL statements, keeping the rows of the request
-- element. Text columns that are NOT NULL take '' for a value the client left unset.

-- RQ_REQUEST_COPY (element, source item, target item, user, run id, all versions, all years, all
-- classes, version, year): the target takes the source's description template and, in place of
-- its own, the rows of the source's details of every year (description cells, document links,
-- images, priorities, attribute values, events, tasks), as the client then shows the source's
-- whole description on the target (CapitalPlanDataModel.copyProject). A target that has no request
-- row yet (the new item of a renamed request: renameRequest copies, then deletes the source) takes
-- the source's row with its rankings and its fund rankings; a target that has one keeps its
-- rankings. The version, year and class choice limits the cell data that duplicateRequest copies
-- after; the user and run id are not kept. A copy onto itself does nothing (its deletes would
-- empty the details it copies). (plpgsql: requests_details.sql's tables load after.)
CREATE OR REPLACE FUNCTION rq_request_copy(p_element varchar, p_from varchar, p_to varchar, p_user varchar,
    p_run_id integer, p_all_versions varchar, p_all_years varchar, p_all_classes varchar, p_version varchar,
    p_year varchar) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
    v_new boolean;
BEGIN
    IF p_from = p_to THEN
        RETURN;
    END IF;
    v_new := NOT EXISTS (SELECT 1 FROM rq_requests WHERE element_id = p_element AND element_item = p_to);
    INSERT INTO rq_requests (element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2)
        SELECT element_id, p_to, description_template, global_ranking, department_ranking, extra_1, extra_2
        FROM rq_requests WHERE element_id = p_element AND element_item = p_from
        ON CONFLICT (element_id, element_item) DO UPDATE SET description_template = excluded.description_template;
    IF v_new THEN
        INSERT INTO rq_request_fund_ranks (element_id, element_item, fund_element_id, fund_item, rank, cut_off)
            SELECT element_id, p_to, fund_element_id, fund_item, rank, cut_off FROM rq_request_fund_ranks
            WHERE element_id = p_element AND element_item = p_from;
    END IF;
    DELETE FROM rq_desc_user_cells WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_desc_user_cells (element_id, element_item, year, row_no, col_no, text, date_value)
        SELECT element_id, p_to, year, row_no, col_no, text, date_value FROM rq_desc_user_cells
        WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_documents WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_documents (element_id, element_item, document_id, document_path, notes)
        SELECT element_id, p_to, document_id, document_path, notes FROM rq_documents WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_images WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_images (element_id, element_item, seq_no, description, image)
        SELECT element_id, p_to, seq_no, description, image FROM rq_images WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_request_priorities WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_request_priorities (element_id, element_item, year, priority_id, value, comment)
        SELECT element_id, p_to, year, priority_id, value, comment FROM rq_request_priorities
        WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_request_attributes WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_request_attributes (element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment)
        SELECT element_id, p_to, attribute_id, date_value, value, yes_no, text_value, comment FROM rq_request_attributes
        WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_request_events WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_request_events (element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment)
        SELECT element_id, p_to, seq_no, event_type, event_date, author, description, amount, comment FROM rq_request_events
        WHERE element_id = p_element AND element_item = p_from;
    DELETE FROM rq_request_tasks WHERE element_id = p_element AND element_item = p_to;
    INSERT INTO rq_request_tasks (element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment)
        SELECT element_id, p_to, seq_no, task_no, description, responsibility, task_date, comment FROM rq_request_tasks
        WHERE element_id = p_element AND element_item = p_from;
END
$$;

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- updateMapping: the delete clears the ranges and versions with the row. The insert gives the
-- request class, the request and category elements, the flags and add-ins, then the workflow
-- context's version, class and year (the reader takes them as version, year, class by position:
-- rq_mapping holds them so), then six values that the code always gives as '' and that nothing
-- reads back: rq_mapping has no column for them, so they are taken and dropped.
 (0, 'RQ_MAPPING_DELETE', 0, 1, 0, 'N', 0, 0,
  'with r as (delete from rq_mapping_cat_ranges), v as (delete from rq_mapping_versions) delete from rq_mapping', ''),
 (0, 'RQ_MAPPING_INSERT', 0, 1, 22, 'N', 0, 0,
  'insert into rq_mapping (target_class_id, project_element_id, category_element_id, exclude_capital_class_from_operating, category_limited, all_versions, addin_for_ui, addin_ui_id, addin_for_server, addin_server_id, addin_posting_id, priorities_year_specific, lock_components_for_wf_context, wf_version_id, wf_class_id, wf_year) select ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? from (values (?, ?, ?, ?, ?, ?)) as unused (extra_1, extra_2, extra_3, extra_4, extra_5, extra_6)', ''),
 (0, 'RQ_MAPPING_CAT_RANGES_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into rq_mapping_cat_ranges (seq_no, wild_card, from_range, to_range, nat_account_type) values (?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'RQ_MAPPING_VERSIONS_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into rq_mapping_versions (version_id, is_request) values (?, ?)', ''),

-- updateUsers: each changed user (user name), then its type, standard security, the four request
-- rights and five flags given as 'N'.
 (0, 'RQ_USER_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from rq_users where user_name = ?', ''),
 (0, 'RQ_USER_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into rq_users (user_name, plan_user_type, use_standard_security, can_add_requests, can_delete_requests, can_copy_requests, can_rename_requests, flag_1, flag_2, flag_3, flag_4, flag_5) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- updateDescriptionTemplates: a template's columns and rows, and its cells (template).
 (0, 'RQ_DESC_TMPL_COLS_ROWS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from rq_desc_tmpl_cols_rows where template_id = ?', ''),
 (0, 'RQ_DESC_TMPL_CELLS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from rq_desc_tmpl_cells where template_id = ?', ''),
 (0, 'RQ_DESC_TMPL_COLS_ROWS_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into rq_desc_tmpl_cols_rows (template_id, col_or_row, seq_no, size) values (?, ?, ?, ?)', ''),
 (0, 'RQ_DESC_TMPL_CELLS_INSERT', 0, 1, 21, 'N', 0, 0,
  'insert into rq_desc_tmpl_cells (template_id, row_no, col_no, cell_type, cell_data_type, text, date_value, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, top_border, left_border, bottom_border, right_border, horizontal_alignment) values (?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- updatePriorities.
 (0, 'RQ_PRIORITIES_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_priorities', ''),
 (0, 'RQ_PRIORITIES_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into rq_priorities (priority_id, seq_no, description, lowest_range, highest_range, weighting) values (?, ?, coalesce(?, ''''), ?, ?, ?)', ''),

-- updateAttributes: the attributes' delete clears their users and locked columns with them (the
-- code names no delete of its own for those, and inserts them again per attribute).
 (0, 'RQ_ATTRIBUTES_DELETE', 0, 1, 0, 'N', 0, 0,
  'with u as (delete from rq_attribute_users), l as (delete from rq_attribute_locking_columns) delete from rq_attributes', ''),
 (0, 'RQ_ATTRIBUTE_GROUPS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_attribute_groups', ''),
 (0, 'RQ_ATTRIBUTE_GROUP_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into rq_attribute_groups (group_id, seq_no, description) values (?, ?, coalesce(?, ''''))', ''),
 (0, 'RQ_ATTRIBUTES_INSERT', 0, 1, 18, 'N', 0, 0,
  'insert into rq_attributes (attribute_id, seq_no, description, attribute_type, related_element_id, related_tree_id, no_decimals, lower_limit, upper_limit, mask, display_in_rankings_lists, is_department, limit_by_user, locking_enabled, lock_details, lock_element_item, lock_boolean, group_id) values (?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''))', ''),
 (0, 'RQ_ATTRIBUTE_USERS_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into rq_attribute_users (attribute_id, user_name) values (?, ?)', ''),
 (0, 'RQ_ATTRIBUTE_LOCKING_COLUMNS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into rq_attribute_locking_columns (attribute_id, class_id, physical_col_no) values (?, ?, ?)', ''),

-- updateChart: the category element's lines (expenditures, then financing), their ranges, and
-- the request class columns charted.
 (0, 'RQ_CHART_ELEMENTS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_chart_elements', ''),
 (0, 'RQ_CHART_ELEMENT_RANGES_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_chart_element_ranges', ''),
 (0, 'RQ_CHART_COLUMNS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_chart_columns', ''),
 (0, 'RQ_CHART_ELEMENT_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into rq_chart_elements (element_id, seq_no, is_expenditure, description) values (?, ?, ?, coalesce(?, ''''))', ''),
 (0, 'RQ_CHART_ELEMENT_RANGE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into rq_chart_element_ranges (element_id, chart_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type) values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'RQ_CHART_COLUMN_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into rq_chart_columns (class_id, physical_col_no) values (?, ?)', ''),

-- updateRequestDetailsReportParams: the sections (place, section, included, page break), the
-- columns with their captions, and the other settings' one row.
 (0, 'RQ_DETAIL_REPORT_SECTIONS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_detail_report_sections', ''),
 (0, 'RQ_DETAIL_REPORT_COLUMNS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_detail_report_columns', ''),
 (0, 'RQ_DETAIL_REPORT_OTHER_PARAMS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from rq_detail_report_other_params', ''),
 (0, 'RQ_DETAIL_REPORT_SECTION_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into rq_detail_report_sections (seq_no, section_id, is_included, page_break) values (?, ?, ?, ?)', ''),
 (0, 'RQ_DETAIL_REPORT_COLUMN_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into rq_detail_report_columns (physical_col_no, caption) values (?, coalesce(?, ''''))', ''),
 (0, 'RQ_DETAIL_REPORT_OTHER_PARAMS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into rq_detail_report_other_params (budget_level_exp, budget_level_fund, include_first_image_only) values (?, ?, ?)', ''),

-- updateRollover: the delete clears the column rollovers, attribute filters and requests with
-- the settings' row (the code issues only this one delete, then inserts them all again).
 (0, 'RQ_ROLLOVER_DELETE', 0, 1, 0, 'N', 0, 0,
  'with c as (delete from rq_rollover_columns), a as (delete from rq_rollover_attributes), p as (delete from rq_rollover_projects) delete from rq_rollover', ''),
 (0, 'RQ_ROLLOVER_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into rq_rollover (source_version_id, source_year, target_version_id, target_year, clear_existing_target_data, rollover_all_source_data, filter_by_attribute, workflow_filter) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'RQ_ROLLOVER_COLUMN_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into rq_rollover_columns (source_col_no, target_col_no, action) values (?, ?, ?)', ''),
 (0, 'RQ_ROLLOVER_ATTRIBUTE_INSERT', 0, 1, 10, 'N', 0, 0,
  'insert into rq_rollover_attributes (attribute_id, date_value, value, yes_no, text_value, element_id, element_item, tree_id, node_unique_id, is_included) values (?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?)', ''),
 (0, 'RQ_ROLLOVER_PROJECT_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into rq_rollover_projects (element_id, element_item) values (?, ?)', ''),

-- updateRequests (a deleted request) and renameRequest (the renamed source): the request row
-- with its description cells and details (element, item), and the cell keys, with their cells,
-- of every version, class and year where the item is a key segment; the element item goes after it.
 (0, 'RQ_REQUEST_DELETE', 0, 1, 2, 'N', 0, 0,
  'with k as (select ?::varchar as element_id, ?::varchar as element_item),
   ck as (select x.version_id, x.class_id, x.year, x.key_id from cell_key_elements x join k on x.element_id = k.element_id and x.element_item = k.element_item),
   cv as (delete from cells x using ck where x.version = ck.version_id and x.class = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   ce as (delete from cell_key_elements x using ck where x.version_id = ck.version_id and x.class_id = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   cs as (delete from cell_keys x using ck where x.version_id = ck.version_id and x.class_id = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   c as (delete from rq_desc_user_cells x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   d as (delete from rq_documents x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   i as (delete from rq_images x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   p as (delete from rq_request_priorities x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   a as (delete from rq_request_attributes x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   e as (delete from rq_request_events x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   t as (delete from rq_request_tasks x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   f as (delete from rq_request_fund_ranks x using k where x.element_id = k.element_id and x.element_item = k.element_item)
   delete from rq_requests x using k where x.element_id = k.element_id and x.element_item = k.element_item', ''),
-- duplicateRequest: rq_request_copy above, run as a general statement.
 (0, 'RQ_REQUEST_COPY', 0, 2, 10, 'N', 0, 0,
  'select rq_request_copy(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- ReportingMethods.getRequestReportingInfo, each as its load parameter asks: every request's
-- document links and images (gallery), priorities, attribute values, events, tasks and fund
-- rankings, in the columns and order of the one request's reads (requests_details.sql).
 (0, 'RQ_DOCUMENTS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, document_id, document_path, notes from rq_documents order by element_id, element_item, document_id', ''),
 (0, 'RQ_IMAGES_GET_ALL', 0, 0, 0, 'N', 1, 100,
  'select element_id, element_item, seq_no, description, image from rq_images order by element_id, element_item, seq_no', ''),
 (0, 'RQ_REQUEST_PRIORITIES_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, year, priority_id, value, comment from rq_request_priorities order by element_id, element_item, year, priority_id', ''),
 (0, 'RQ_REQUEST_ATTRIBUTES_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from rq_request_attributes order by element_id, element_item, attribute_id', ''),
 (0, 'RQ_REQUEST_EVENTS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment from rq_request_events order by element_id, element_item, seq_no', ''),
 (0, 'RQ_REQUEST_TASKS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment from rq_request_tasks order by element_id, element_item, seq_no', ''),
 (0, 'RQ_REQUEST_FUND_RANKS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, fund_element_id, fund_item, rank, cut_off from rq_request_fund_ranks order by element_id, element_item, fund_element_id, fund_item', '')
ON CONFLICT (exobj_key) DO NOTHING;
