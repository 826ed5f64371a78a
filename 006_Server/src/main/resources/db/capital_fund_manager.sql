-- Capital Planning's fund manager: the save of the mapping that holds the fund templates workbook
-- (AdministrationMethods.updateMapping of CapitalPlanDatasourceComponents, run by
-- UpdateModelRequest when the mapping is changed). The whole mapping is deleted, then written
-- again: its one row (with the Excel template's bytes and the name of the file last loaded), the
-- category ranges, the capital versions, the fund template references (fund element and item, the
-- template sheet name, summarize projects), the capital to fund manager columns, and the cell
-- links with their ranges and element ranges. The tables are those of model_admin.sql, read back by
-- its CP_MAPPING_*_GET (getMapping, run by LoadModelRequest); the values are given in their column
-- order. The fund manager's cells are read and saved through the operating statements
-- (operating.sql): FundManagerPanel's GetCellDataRequest for the fund, where the server adds the
-- projects' capital amounts on the projects line through the mapped columns
-- (AdministrationMethods.addVirtualCellData, CP_MAPPING_FM_CLASS_GET), and the cells save of the
-- planning data model.
--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
 (0, 'CP_MAPPING_DELETE', 0, 1, 0, 'N', 0, 0,
  'with r as (delete from cp_mapping_cat_ranges), v as (delete from cp_mapping_versions), t as (delete from cp_mapping_fund_template_refs), c as (delete from cp_mapping_fm_columns), l as (delete from cp_mapping_cell_links), lr as (delete from cp_mapping_cell_link_ranges), le as (delete from cp_mapping_cell_link_element_ranges) delete from cp_mapping', ''),
 (0, 'CP_MAPPING_INSERT', 0, 1, 23, 'N', 0, 0,
  'insert into cp_mapping (target_class_id, project_element_id, category_element_id, exclude_capital_class_from_operating, category_limited, operating_impact_class_id, exclude_op_impact_class_from_operating, all_versions, addin_for_ui, addin_ui_id, addin_for_server, addin_server_id, priorities_year_specific, lock_components_for_wf_context, wf_version_id, wf_class_id, wf_year, fund_manager_class_id, exclude_fm_class_from_operating, default_project, fm_projects_line, last_excel_template_loaded, excel_template) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_CAT_RANGES_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into cp_mapping_cat_ranges (seq_no, wild_card, from_range, to_range, nat_account_type) values (?, ?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_VERSIONS_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into cp_mapping_versions (version_id, is_capital) values (?, ?)', ''),
 (0, 'CP_MAPPING_FUND_TEMPLATE_REF_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_mapping_fund_template_refs (element_id, element_item, template_id, summarize_projects) values (?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_FM_COLUMN_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into cp_mapping_fm_columns (capital_class_id, capital_col_no, fm_class_id, fm_col_no) values (?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_CELL_LINK_INSERT', 0, 1, 13, 'N', 0, 0,
  'insert into cp_mapping_cell_links (seq_no, fund_element_id, fund_item, line_element_id, line_item, project_element_id, project_item, physical_col_no, class_id, version_id, year, all_years_versions, link_comment) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_CELL_LINK_RANGE_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into cp_mapping_cell_link_ranges (link_seq_no, seq_no, version_id, class_id, year, is_current_version, is_current_year, column_no, all_ytd_columns, is_reverse, percentage) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_MAPPING_CELL_LINK_ELEMENT_RANGE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into cp_mapping_cell_link_element_ranges (link_seq_no, range_seq_no, seq_no, element_id, is_all, from_range, to_range) values (?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The fund manager's line element items, loaded with their notes (Model admin's
-- GetElementItemsRequest as FundManagerPanel sends it: ModelElementItemsMethods.getElementItemNotes
-- reads the notes of the element's items, element; fields: element, item, version, year, note).
-- The table is element_item_notes of model_admin_updates.sql, which loads first: a statement of
-- the same key there wins.
INSERT INTO system_executable_objects VALUES
 (0, 'ELEMENT_ITEMS_NOTES_GETALL', 0, 0, 1, 'N', 1, 0,
  'select element_id, element_item, version_id, year, note from element_item_notes where element_id = ? order by element_item, version_id, year', '')
ON CONFLICT (exobj_key) DO NOTHING;
