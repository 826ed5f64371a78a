-- Capital Planning's Administration saves, as the client runs them: the administrator's save of the
-- module's settings (UpdateModelRequest: AdministrationMethods.updateModelDataSet saves each part
-- whose changed flag is set: updateUsers, updateDescriptionTemplates, updatePriorities,
-- updateAttributes, updateChart, updateProjectDetailsReportParams, updateRollover), read back by
-- the next module load (LoadModelRequest: getModelDataSet, through capital.sql's *_GET statements);
-- a deleted project (UpdateModelRequest: updateProjects, and RenumberRequest: renameProject, run
-- CP_PROJECT_DELETE before the element item is deleted); and a copied project
-- (DuplicateProjectRequest: duplicateProject runs CP_PROJECT_COPY, then copies the cell data
-- itself). Also the fund manager's cell link read (GetCellLinkValueRequest), in its own part
-- below; the rollover's source read (ExecuteRolloverRequest) takes the whole-version-class-year
-- reads of operating_rates.sql. A settings part is saved whole: its rows
-- are deleted, then inserted again in list order, each insert giving the columns in the order in
-- which capital.sql's reader takes them by position. The tables are capital.sql's and
-- capital_details.sql's (the cells operating.sql's); text that the client may leave unset goes in
-- as '' to the NOT NULL text columns.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- updateUsers, for each changed user: its row deleted (user), then inserted (user, type, standard
-- security, add, delete, copy, rename, fund manager, four flags given as 'N').
 (0, 'CP_USER_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from cp_users where user_name = ?', ''),
 (0, 'CP_USER_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into cp_users (user_name, plan_user_type, use_standard_security, can_add_projects, can_delete_projects, can_copy_projects, can_rename_projects, can_use_fund_manager, flag_1, flag_2, flag_3, flag_4) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- updatePriorities: all deleted, then each inserted (id, place in the list, description, lowest
-- and highest range, weighting).
 (0, 'CP_PRIORITIES_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_priorities', ''),
 (0, 'CP_PRIORITIES_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into cp_priorities (priority_id, seq_no, description, lowest_range, highest_range, weighting) values (?, ?, coalesce(?, ''''), ?, ?, ?)', ''),

-- updateAttributes: the attributes (with the users and locked columns that are inserted again
-- after each attribute) and the groups deleted, then each group (id, place, description), each
-- attribute (the eighteen columns of CP_ATTRIBUTES_GET), its users (attribute, user) and locked
-- capital class columns (attribute, class, physical column).
 (0, 'CP_ATTRIBUTES_DELETE', 0, 1, 0, 'N', 0, 0,
  'with u as (delete from cp_attribute_users), l as (delete from cp_attribute_locking_columns) delete from cp_attributes', ''),
 (0, 'CP_ATTRIBUTE_GROUPS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_attribute_groups', ''),
 (0, 'CP_ATTRIBUTE_GROUP_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into cp_attribute_groups (group_id, seq_no, description) values (?, ?, coalesce(?, ''''))', ''),
 (0, 'CP_ATTRIBUTES_INSERT', 0, 1, 18, 'N', 0, 0,
  'insert into cp_attributes (attribute_id, seq_no, description, attribute_type, related_element_id, related_tree_id, no_decimals, lower_limit, upper_limit, mask, display_in_rankings_lists, is_department, limit_by_user, locking_enabled, locking_values, lock_element_item, lock_boolean, group_id) values (?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), ?, coalesce(?, ''''))', ''),
 (0, 'CP_ATTRIBUTE_USERS_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into cp_attribute_users (attribute_id, user_name) values (?, ?)', ''),
 (0, 'CP_ATTRIBUTE_LOCKING_COLUMNS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into cp_attribute_locking_columns (attribute_id, class_id, physical_col_no) values (?, ?, ?)', ''),

-- updateChart: the chart lines, their ranges and the charted columns deleted, then each line
-- (category element, place with expenditures first, expenditure, description), its ranges
-- (category element, line place, range place, wild card, from, to, natural account type) and each
-- column (capital class, physical column).
 (0, 'CP_CHART_ELEMENTS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_chart_elements', ''),
 (0, 'CP_CHART_ELEMENT_RANGES_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_chart_element_ranges', ''),
 (0, 'CP_CHART_COLUMNS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_chart_columns', ''),
 (0, 'CP_CHART_ELEMENT_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_chart_elements (element_id, seq_no, is_expenditure, description) values (?, ?, ?, coalesce(?, ''''))', ''),
 (0, 'CP_CHART_ELEMENT_RANGE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into cp_chart_element_ranges (element_id, chart_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type) values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'CP_CHART_COLUMN_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into cp_chart_columns (class_id, physical_col_no) values (?, ?)', ''),

-- updateDescriptionTemplates, for each deleted or changed template (template): its columns and
-- rows, then its cells deleted; a changed template's columns and rows inserted again (template,
-- 'C' or 'R', index, width or height) and the cells of each row (the twenty-one columns of
-- CP_DESC_TMPL_CELLS_GETALL).
 (0, 'CP_DESC_TMPL_COLS_ROWS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from cp_desc_tmpl_cols_rows where template_id = ?', ''),
 (0, 'CP_DESC_TMPL_CELLS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from cp_desc_tmpl_cells where template_id = ?', ''),
 (0, 'CP_DESC_TMPL_COLS_ROWS_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_desc_tmpl_cols_rows (template_id, col_or_row, seq_no, size) values (?, ?, ?, ?)', ''),
 (0, 'CP_DESC_TMPL_CELLS_INSERT', 0, 1, 21, 'N', 0, 0,
  'insert into cp_desc_tmpl_cells (template_id, row_no, col_no, cell_type, cell_data_type, text, date_value, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, top_border, left_border, bottom_border, right_border, horizontal_alignment) values (?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- updateProjectDetailsReportParams: the sections, columns and other settings deleted, then each
-- section (place, section, included, page break), each included column (physical column,
-- caption) and the one row of other settings (budget levels of expenditure and funding, first
-- image only).
 (0, 'CP_DETAIL_REPORT_SECTIONS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_detail_report_sections', ''),
 (0, 'CP_DETAIL_REPORT_COLUMNS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_detail_report_columns', ''),
 (0, 'CP_DETAIL_REPORT_OTHER_PARAMS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from cp_detail_report_other_params', ''),
 (0, 'CP_DETAIL_REPORT_SECTION_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_detail_report_sections (seq_no, section_id, is_included, page_break) values (?, ?, ?, ?)', ''),
 (0, 'CP_DETAIL_REPORT_COLUMN_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into cp_detail_report_columns (physical_col_no, caption) values (?, coalesce(?, ''''))', ''),
 (0, 'CP_DETAIL_REPORT_OTHER_PARAMS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into cp_detail_report_other_params (budget_level_exp, budget_level_fund, include_first_image_only) values (?, ?, ?)', ''),

-- updateRollover: the settings with their column rollovers, attribute filters and projects
-- deleted, then the one settings row (the eleven columns of CP_ROLLOVER_GET), the column
-- rollovers of each class type (source column, target column, action, 'P', 'O' or 'F'), the
-- included attribute filters (the ten columns of CP_ROLLOVER_ATTRIBUTES_GET) and the projects
-- (element, item).
 (0, 'CP_ROLLOVER_DELETE', 0, 1, 0, 'N', 0, 0,
  'with c as (delete from cp_rollover_columns), a as (delete from cp_rollover_attributes), p as (delete from cp_rollover_projects) delete from cp_rollover', ''),
 (0, 'CP_ROLLOVER_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into cp_rollover (source_version_id, source_year, target_version_id, target_year, clear_existing_target_data, rollover_all_source_data, filter_by_attribute, workflow_filter, rollover_plan, rollover_op_impact, rollover_fund_manager) values (coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_ROLLOVER_COLUMN_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_rollover_columns (source_col_no, target_col_no, action, class_type) values (?, ?, ?, ?)', ''),
 (0, 'CP_ROLLOVER_ATTRIBUTE_INSERT', 0, 1, 10, 'N', 0, 0,
  'insert into cp_rollover_attributes (attribute_id, date_value, value, yes_no, text_value, element_id, element_item, tree_id, node_unique_id, is_included) values (?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?)', ''),
 (0, 'CP_ROLLOVER_PROJECT_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into cp_rollover_projects (element_id, element_item) values (?, ?)', ''),

-- updateProjects and renameProject, for a deleted project (element, item): its project row, the
-- rows of its details (description cells, documents, images, priorities, attributes, events,
-- tasks, fund rankings) and the cell keys, with their cells, of every version, class and year
-- where the item is a key segment; the element item itself is deleted after, by Model admin's
-- statements.
 (0, 'CP_PROJECT_DELETE', 0, 1, 2, 'N', 0, 0,
  'with k as (select ?::varchar as element_id, ?::varchar as element_item),
   ck as (select x.version_id, x.class_id, x.year, x.key_id from cell_key_elements x join k on x.element_id = k.element_id and x.element_item = k.element_item),
   cv as (delete from cells x using ck where x.version = ck.version_id and x.class = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   ce as (delete from cell_key_elements x using ck where x.version_id = ck.version_id and x.class_id = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   cs as (delete from cell_keys x using ck where x.version_id = ck.version_id and x.class_id = ck.class_id and x.year = ck.year and x.key_id = ck.key_id),
   c as (delete from cp_desc_user_cells x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   d as (delete from cp_documents x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   i as (delete from cp_images x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   r as (delete from cp_project_priorities x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   a as (delete from cp_project_attributes x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   e as (delete from cp_project_events x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   t as (delete from cp_project_tasks x using k where x.element_id = k.element_id and x.element_item = k.element_item),
   f as (delete from cp_project_fund_ranks x using k where x.element_id = k.element_id and x.element_item = k.element_item)
   delete from cp_projects x using k where x.element_id = k.element_id and x.element_item = k.element_item', ''),

-- duplicateProject (element, source item, target item, user, run id, all versions, all years,
-- all classes, version, year), through cp_project_copy below.
 (0, 'CP_PROJECT_COPY', 0, 2, 10, 'N', 0, 0,
  'select cp_project_copy(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The copy of a project (CP_PROJECT_COPY): the target, a project the user may change wholly,
-- takes the source's description template and, in place of its own, the rows of the source's
-- details (description cells, documents, images, priorities, attributes, events, tasks), as the
-- client then shows the source's whole description on the target; a target project keeps its
-- rankings, a target without a project row (renameProject's new item, whose source row is then
-- deleted) takes the source's whole row.
-- The version, year and class choice limits the cell data that duplicateProject copies after; the
-- user and run id are not kept. (plpgsql: its tables are those of capital_details.sql, which loads
-- after this file.)
CREATE OR REPLACE FUNCTION cp_project_copy(p_element varchar, p_source varchar, p_target varchar, p_user varchar,
    p_run_id integer, p_all_versions varchar, p_all_years varchar, p_all_classes varchar, p_version varchar, p_year varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    insert into cp_projects (element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2)
      select element_id, p_target, description_template, global_ranking, department_ranking, extra_1, extra_2 from cp_projects
      where element_id = p_element and element_item = p_source
      on conflict (element_id, element_item) do update set description_template = excluded.description_template;
    delete from cp_desc_user_cells where element_id = p_element and element_item = p_target;
    insert into cp_desc_user_cells (element_id, element_item, year, row_no, col_no, text, date_value)
      select element_id, p_target, year, row_no, col_no, text, date_value from cp_desc_user_cells where element_id = p_element and element_item = p_source;
    delete from cp_documents where element_id = p_element and element_item = p_target;
    insert into cp_documents (element_id, element_item, document_id, document_path, notes)
      select element_id, p_target, document_id, document_path, notes from cp_documents where element_id = p_element and element_item = p_source;
    delete from cp_images where element_id = p_element and element_item = p_target;
    insert into cp_images (element_id, element_item, seq_no, description, image)
      select element_id, p_target, seq_no, description, image from cp_images where element_id = p_element and element_item = p_source;
    delete from cp_project_priorities where element_id = p_element and element_item = p_target;
    insert into cp_project_priorities (element_id, element_item, year, priority_id, value, comment)
      select element_id, p_target, year, priority_id, value, comment from cp_project_priorities where element_id = p_element and element_item = p_source;
    delete from cp_project_attributes where element_id = p_element and element_item = p_target;
    insert into cp_project_attributes (element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment)
      select element_id, p_target, attribute_id, date_value, value, yes_no, text_value, comment from cp_project_attributes where element_id = p_element and element_item = p_source;
    delete from cp_project_events where element_id = p_element and element_item = p_target;
    insert into cp_project_events (element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment)
      select element_id, p_target, seq_no, event_type, event_date, author, description, amount, comment from cp_project_events where element_id = p_element and element_item = p_source;
    delete from cp_project_tasks where element_id = p_element and element_item = p_target;
    insert into cp_project_tasks (element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment)
      select element_id, p_target, seq_no, task_no, description, responsibility, task_date, comment from cp_project_tasks where element_id = p_element and element_item = p_source;
END
$$;

-- The fund manager's cell link value (GetCellLinkValueRequest: FundManagerMethods.getCellLinkValue,
-- for each range of the link that limits an element's items): the items of every element on the
-- keys of the version-class-year (version, class, year) whose segment of the range's element
-- (element) lies from the range's first item to its last, both included, compared as Java compares
-- strings; a blank bound leaves that side open (fields: element, item). The caller checks each
-- item against the ranges again and reads the data by the element that narrows it most.
INSERT INTO system_executable_objects VALUES
 (0, 'CELL_RELATED_ELEMENT_ITEMS_RANGE', 0, 0, 6, 'N', 1, 1000,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y, cast(? as varchar) as e, trim(cast(? as varchar)) as f, trim(cast(? as varchar)) as t) select distinct k.element_id, k.element_item from p, cell_key_elements s join cell_key_elements k on k.version_id = s.version_id and k.class_id = s.class_id and k.year = s.year and k.key_id = s.key_id where s.version_id = p.v and s.class_id = p.c and s.year = p.y and s.element_id = p.e and (p.f = '''' or s.element_item collate "C" >= p.f) and (p.t = '''' or s.element_item collate "C" <= p.t) order by 1, 2', '')
ON CONFLICT (exobj_key) DO NOTHING;
